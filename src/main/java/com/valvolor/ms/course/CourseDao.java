package com.valvolor.ms.course;

import com.valvolor.ms.util.DbUtil;
import com.valvolor.ms.value.Course;
import com.valvolor.ms.value.Download;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Course的数据库操作方法
 * 
 */
public class CourseDao {

	private DbManager db;

	public CourseDao() {
		db = x.getDb(DbUtil.getDaoConfig());
	}

	/**
	 * 根据Download列表查找courseList
	 * 
	 * @param dlList
	 * @return
	 */
	public ArrayList<Course> findCourses(List<Download> dlList) {
		ArrayList<Course> courseList = new ArrayList<>();
		try {
			for (Download dl : dlList) {
				Course course = db.findById(Course.class, dl.getCourseId());
				if (course == null) {
					continue;
				}
				course.setDownloadTime(dl.getStartTime());
				course.setVideoPath(dl.getFileSavePath());
				course.setSize(dl.getFileLength());
				courseList.add(course);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return courseList;
	}

	/**
	 * 保存Course(替换)
	 * 
	 * @param cs
	 */
	public void saveCourse(Course cs) {
		try {
			db.replace(cs);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
