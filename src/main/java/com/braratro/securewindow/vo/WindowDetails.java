/*
 * Describes one window's lock: lock ids and type, installed count, colour, comment, a lock count
 * and a pressure test result, plus lists of window type entries and lock images. Every scalar is a
 * string stored unchanged; the two lists are held by reference.
 */
package com.braratro.securewindow.vo;

import java.io.Serializable;
import java.util.List;

public class WindowDetails implements Serializable{


	/**
	 * These scalar fields start as the empty string; NoOfLockInstalled is spelled with a capital
	 * letter, and its setter relies on that spelling.
	 */
	String lockId = "",isExisting = "",lockTypeId = "",NoOfLockInstalled = "",lockType = "",comment="",lockColor="";
	String locks_count = "",is_pressure_test_passed = "";
	/**
	 * Neither list has an initializer, so both getters return null until a setter is called, and
	 * callers must check for null before iterating.
	 */
	List<WindowTypeDetails> windowTypeDetails;
	List<LockImagesVO> lockImages;

	public String getLockId() {
		return lockId;
	}

	public void setLockId(String lockId) {
		this.lockId = lockId;
	}

	public String getIsExisting() {
		return isExisting;
	}

	public void setIsExisting(String isExisting) {
		this.isExisting = isExisting;
	}

	public String getLockTypeId() {
		return lockTypeId;
	}

	public void setLockTypeId(String lockTypeId) {
		this.lockTypeId = lockTypeId;
	}

	public String getNoOfLockInstalled() {
		return NoOfLockInstalled;
	}

	/**
	 * The parameter differs from the field only in the case of its first letter, so the assignment
	 * needs no this prefix and still writes the field.
	 */
	public void setNoOfLockInstalled(String noOfLockInstalled) {
		NoOfLockInstalled = noOfLockInstalled;
	}

	public String getLockType() {
		return lockType;
	}

	public void setLockType(String lockType) {
		this.lockType = lockType;
	}

	/**
	 * Returns the stored list itself, so changes made through the result show up in this object.
	 */
	public List<WindowTypeDetails> getWindowTypeDetails() {
		return windowTypeDetails;
	}

	public void setWindowTypeDetails(List<WindowTypeDetails> windowTypeDetails) {
		this.windowTypeDetails = windowTypeDetails;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public List<LockImagesVO> getLockImages() {
		return lockImages;
	}

	public void setLockImages(List<LockImagesVO> lockImages) {
		this.lockImages = lockImages;
	}

	public String getLocks_count() {
		return locks_count;
	}

	public void setLocks_count(String locks_count) {
		this.locks_count = locks_count;
	}

	public String getIs_pressure_test_passed() {
		return is_pressure_test_passed;
	}

	public void setIs_pressure_test_passed(String is_pressure_test_passed) {
		this.is_pressure_test_passed = is_pressure_test_passed;
	}

	public String getLockColor() {
		return lockColor;
	}

	public void setLockColor(String lockColor) {
		this.lockColor = lockColor;
	}
}
