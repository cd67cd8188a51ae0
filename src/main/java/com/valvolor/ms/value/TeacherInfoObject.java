/*
 * Holds one teacher's details as thirteen String fields, with a getter and setter per field and no
 * logic beyond storing and returning the value. SpokenLessonObject refers to an instance of it
 * through its teacherInfo field, so changes made here are visible through that lesson.
 */
package com.valvolor.ms.value;

public class TeacherInfoObject
{
	
	private String buyAddr;
	
	private String id;
	
	private String level;
	
	/**
	 * 老师名字
	 */
	private String name;
	
	private String poster;
	
	private String room_url;
	
	private String smallPic;
	
	private String suitable_basic;
	
	/**
	 * 求学者视角下的老师的名字
	 */
	private String teacher;
	
	/**
	 * teacher_tid and id are separate fields; nothing here links them or keeps them in step.
	 */
	private String teacher_tid;
	
	/**
	 * 教学资料
	 */
	private String teaching_material;
	
	/**
	 * 配套资料
	 */
	private String tec_material;

	/**
	 * Held as a String, so summing or comparing hours means parsing first, and a null or
	 * non-numeric value then fails.
	 */
	private String total_hours;
	
	public String getBuyAddr()
	{
		return buyAddr;
	}
	
	public String getId()
	{
		return id;
	}
	
	public String getLevel()
	{
		return level;
	}
	/**
	 * name and teacher are separate fields with separate setters; setting one never updates the
	 * other.
	 */
	public String getName()
	{
		return name;
	}
	
	public String getPoster()
	{
		return poster;
	}
	
	public String getRoom_url()
	{
		return room_url;
	}
	
	public String getSmallPic()
	{
		return smallPic;
	}
	
	public String getSuitable_basic()
	{
		return suitable_basic;
	}
	
	public String getTeacher()
	{
		return teacher;
	}
	
	public String getTeacher_tid()
	{
		return teacher_tid;
	}
	
	public String getTeaching_material()
	{
		return teaching_material;
	}
	
	public String getTec_material()
	{
		return tec_material;
	}
	public String getTotal_hours()
	{
		return total_hours;
	}
	
	/**
	 * Setters store null and empty values unchanged, since nothing here checks them.
	 */
	public void setBuyAddr( String buyAddr )
	{
		this.buyAddr=buyAddr;
	}
	public void setId( String id )
	{
		this.id=id;
	}
	public void setLevel( String level )
	{
		this.level=level;
	}
	
	public void setName( String name )
	{
		this.name=name;
	}
	
	public void setPoster( String poster )
	{
		this.poster=poster;
	}

	public void setRoom_url( String room_url )
	{
		this.room_url=room_url;
	}
	
	public void setSmallPic( String smallPic )
	{
		this.smallPic=smallPic;
	}
	
	public void setSuitable_basic( String suitable_basic )
	{
		this.suitable_basic=suitable_basic;
	}
	
	public void setTeacher( String teacher )
	{
		this.teacher=teacher;
	}
	
	public void setTeacher_tid( String teacher_tid )
	{
		this.teacher_tid=teacher_tid;
	}
	
	public void setTeaching_material( String teaching_material )
	{
		this.teaching_material=teaching_material;
	}
	
	public void setTec_material( String tec_material )
	{
		this.tec_material=tec_material;
	}
	public void setTotal_hours( String total_hours )
	{
		this.total_hours=total_hours;
	}
	
}
