package com.obvelia;

/**
 * A contact: name and phone number.
 */
public class People {
	private final String name;
	private final String phone;

	public People(String name, String phone) {
		this.name = name;
		this.phone = phone;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}
}
