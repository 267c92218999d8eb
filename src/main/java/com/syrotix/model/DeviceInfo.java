/*
 * Mutable record of one device's identity and of the versions of several installed components,
 * held as strings plus a nullable Long key. The fields start with capital letters, so each setter
 * assigns its field straight from the lowercase parameter without needing this.
 */
package com.syrotix.model;

public class DeviceInfo {

	/**
	 * Boxed Long, so it stays null until setId is called.
	 */
	private Long id;
	/**
	 * All the string fields are free-form: no format or length is enforced, and each stays null
	 * until its setter runs.
	 */
	private String Android_id;
	private String Android_version;
	private String Android_model;
	private String EasyFlash_id;
	private String EasyFlash_version;
	private String EasyFlash_model;
	private String JConta_version;
	private String JVemo_version;	

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getAndroid_id() {
		return Android_id;
	}

	public void setAndroid_id(String android_id) {
		Android_id = android_id;
	}

	public String getAndroid_version() {
		return Android_version;
	}

	public void setAndroid_version(String android_version) {
		Android_version = android_version;
	}

	public String getAndroid_model() {
		return Android_model;
	}

	public void setAndroid_model(String android_model) {
		Android_model = android_model;
	}

	public String getJVemo_version() {
		return JVemo_version;
	}

	public void setJVemo_version(String jVemo_version) {
		JVemo_version = jVemo_version;
	}

	public String getEasyFlash_id() {
		return EasyFlash_id;
	}

	public void setEasyFlash_id(String easyFlash_id) {
		EasyFlash_id = easyFlash_id;
	}

	public String getEasyFlash_version() {
		return EasyFlash_version;
	}

	public void setEasyFlash_version(String easyFlash_version) {
		EasyFlash_version = easyFlash_version;
	}

	public String getEasyFlash_model() {
		return EasyFlash_model;
	}

	public void setEasyFlash_model(String easyFlash_model) {
		EasyFlash_model = easyFlash_model;
	}

	public String getJConta_version() {
		return JConta_version;
	}

	public void setJConta_version(String jConta_version) {
		JConta_version = jConta_version;
	}	

}
