/*
 * Makes one record both Parcelable, so it can be passed between Android components, and mapped by
 * xUtils annotations to the course table; the Parcel constructor and writeToParcel must list the
 * fields in the same order, and CREATOR is how the framework reaches that constructor.
 */
package com.valvolor.ms.value;

import android.os.Parcel;
import android.os.Parcelable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 每一章的视频资料实体
 */
@Table(name = "course")
public class Course implements Parcelable {
	/**
	 * The id column is the key with autoGen false, so the database does not generate it and setId
	 * must be called before the record is saved.
	 */
	@Column(name = "id", isId = true, autoGen = false)
	private String id;

	@Column(name = "name")
	private String name;

	@Column(name = "class_id")
	private String classId;

	@Column(name = "class_name")
	private String className;

	@Column(name = "step_id")
	private int stepId;

	@Column(name = "step_name")
	private String stepName;

	private int sort;
	private String videoName;
	private String test;
	private String description;
	private String testDone;
	private String videoUri;
	private String videoPath;
	private float playPosition;
	private long downloadTime;
	private boolean selected;
	private boolean isPreview;
	private long size;

	/**
	 * Leaves every field null, 0 or false, for setters or a database reader to fill in.
	 */
	public Course() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; a Parcel holds no field names,
	 * so reordering or adding a field on only one side makes every later read return the wrong
	 * value.
	 */
	protected Course(Parcel in) {
		id = in.readString();
		name = in.readString();
		classId = in.readString();
		className = in.readString();
		stepId = in.readInt();
		stepName = in.readString();
		sort = in.readInt();
		videoName = in.readString();
		test = in.readString();
		description = in.readString();
		testDone = in.readString();
		videoUri = in.readString();
		videoPath = in.readString();
		playPosition = in.readFloat();
		downloadTime = in.readLong();
		// A byte reads back as true when non-zero: selected true is written as 1, and 1 != 0 gives
		// true again.
		selected = in.readByte() != 0;
		isPreview = in.readByte() != 0;
		size = in.readLong();
	}

	@Override
	public int describeContents() {
		// 0 declares that the parcel holds no special contents such as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(classId);
		dest.writeString(className);
		dest.writeInt(stepId);
		dest.writeString(stepName);
		dest.writeInt(sort);
		dest.writeString(videoName);
		dest.writeString(test);
		dest.writeString(description);
		dest.writeString(testDone);
		dest.writeString(videoUri);
		dest.writeString(videoPath);
		dest.writeFloat(playPosition);
		dest.writeLong(downloadTime);
		// Each boolean is written as a single byte, 1 or 0, to match the readByte calls in the
		// constructor.
		dest.writeByte((byte) (selected ? 1 : 0));
		dest.writeByte((byte) (isPreview ? 1 : 0));
		dest.writeLong(size);
	}

	/**
	 * Android looks up this public static final field named CREATOR to rebuild Course objects, so
	 * it must keep that name and form.
	 */
	public static final Creator<Course> CREATOR = new Creator<Course>() {
		@Override
		public Course createFromParcel(Parcel in) {
			return new Course(in);
		}

		@Override
		public Course[] newArray(int size) {
			// Returns an array of the requested length with every slot null.
			return new Course[size];
		}
	};

	public String getClassId() {
		return classId;
	}

	public String getClassName() {
		return className;
	}

	public String getDescription() {
		return description;
	}

	public long getDownloadTime() {
		return downloadTime;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public float getPlayPosition() {
		return playPosition;
	}

	public long getSize() {
		return size;
	}

	public int getSort() {
		return sort;
	}

	public int getStepId() {
		return stepId;
	}

	public String getStepName() {
		return stepName;
	}

	public String getTest() {
		return test;
	}

	public String getTestDone() {
		return testDone;
	}

	public String getVideoName() {
		return videoName;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public String getVideoUri() {
		return videoUri;
	}

	public boolean isPreview() {
		return isPreview;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDownloadTime(long downloadTime) {
		this.downloadTime = downloadTime;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPlayPosition(float playPosition) {
		this.playPosition = playPosition;
	}

	public void setPreview(boolean isPreview) {
		this.isPreview = isPreview;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public void setStepId(int stepId) {
		this.stepId = stepId;
	}

	public void setStepName(String stepName) {
		this.stepName = stepName;
	}

	public void setTest(String test) {
		this.test = test;
	}

	public void setTestDone(String testDone) {
		this.testDone = testDone;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public void setVideoUri(String videoUri) {
		this.videoUri = videoUri;
	}
}
