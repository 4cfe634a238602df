/*
 * Holds a patient's id and name as strings through plain setters and getters; both stay null until
 * set.
 */
package com.zalreza.denti_endo;

public class NewPatient {
	
	private String PatientName;
	private String id ;
	public  void setid(String id) {
	     
	    this.id = id;
	}
	public  void setPatientName(String PatientName) {
	     
	    this.PatientName = PatientName;
	}

	public String getid() {
	    return id;
	}
	public String getPatientName() {
	    return PatientName;
	}

}
