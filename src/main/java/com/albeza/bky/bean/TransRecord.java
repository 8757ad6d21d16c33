/*
 * Immutable transaction row built by ParseUtil from content.list items; time and amount keep the
 * server's string form.
 */
package com.albeza.bky.bean;

/**
 * 交易记录
 */
public class TransRecord {

	private int id;
	private String create_time;
	private String trans_amount;

	public TransRecord(int id, String create_time, String trans_amount) {
		this.id = id;
		this.create_time = create_time;
		this.trans_amount = trans_amount;
	}

	public int getId() {
		return id;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getTrans_amount() {
		return trans_amount;
	}
}
