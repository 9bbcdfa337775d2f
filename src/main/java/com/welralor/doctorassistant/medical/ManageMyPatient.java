package com.welralor.doctorassistant.medical;

import com.welralor.doctorassistant.R;

/**
 * 患者详情 of a linked patient (UserEnt type "1"): ManagePatient on its own layout.
 */
public class ManageMyPatient extends ManagePatient {

	public ManageMyPatient() {
		layoutId = R.layout.manager_my_patient;
		countId = R.id.manager_my_patient_medicals_count;
	}
}
