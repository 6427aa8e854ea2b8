package com.sellelia.ehui.beans;

/**
 * The fields are public and the setters add no checks, so direct writes and setter calls behave
 * the same. Ints start at 0 and votename starts null.
 */
public class Vote {

	
	/**id*/
	public int id;
	/**meetid*/
	public int meetid;
	/**subjectid*/
	public int subjectid;
	/**title*/
	public String votename;
	/**count*/
	public int count;
	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * @return the meetid
	 */
	public int getMeetid() {
		return meetid;
	}
	/**
	 * @param meetid the meetid to set
	 */
	public void setMeetid(int meetid) {
		this.meetid = meetid;
	}
	/**
	 * @return the subjectid
	 */
	public int getSubjectid() {
		return subjectid;
	}
	/**
	 * @param subjectid the subjectid to set
	 */
	public void setSubjectid(int subjectid) {
		this.subjectid = subjectid;
	}
	/**
	 * @return the votename
	 */
	public String getVotename() {
		return votename;
	}
	/**
	 * @param votename the votename to set
	 */
	public void setVotename(String votename) {
		this.votename = votename;
	}
	/**
	 * @return the count
	 */
	public int getCount() {
		return count;
	}
	/**
	 * @param count the count to set
	 */
	public void setCount(int count) {
		this.count = count;
	}
	
}
