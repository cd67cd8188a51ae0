/*
 * Reads and writes Course rows through an xUtils DbManager built from DbUtil's configuration.
 * findCourses pairs each download with its Course row by course id, copying the start time, file
 * path and length onto it. saveCourse stores a course by replacing any existing row. Database
 * errors are printed and swallowed.
 */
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
	 * @param downloads
	 * @return
	 */
	public ArrayList<Course> findCourses(List<Download> downloads) {
		ArrayList<Course> courseList = new ArrayList<>();
		try {
			for (Download download : downloads) {
				// Downloads whose course row is missing are skipped.
				Course course = db.findById(Course.class, download.getCourseId());
				if (course == null) {
					continue;
				}
				course.setDownloadTime(download.getStartTime());
				course.setVideoPath(download.getFileSavePath());
				course.setSize(download.getFileLength());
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
	 * @param course
	 */
	public void saveCourse(Course course) {
		try {
			// replace inserts the course or overwrites the row with the same id.
			db.replace(course);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
