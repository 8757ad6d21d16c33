/*
 * Immutable withdrawal row built by ParseUtil from content.list items; time, amount and status
 * keep the server's strings, with missing fields arriving as empty strings.
 */
package com.albeza.bky.bean;

/**
 * 提现记录
 */
public class WithDrawRecord {

	private int id;
	private String create_time;
	private String amount;
	private String status;

	public WithDrawRecord(int id, String create_time, String amount, String status) {
		this.id = id;
		this.create_time = create_time;
		this.amount = amount;
		this.status = status;
	}

	public int getId() {
		return id;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getAmount() {
		return amount;
	}

	public String getStatus() {
		return status;
	}
}
