package br.com.solbenia.beans;

import java.util.Date;

/**
 * What every stored bean has: its key and the time it was last written.
 */
public class BaseBean {

	/**
	 * Zero or less for a bean that was never stored.
	 */
	private long id;
	private Date lastUpdate;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public boolean isNew() {
		return id <= 0;
	}

	public Date getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(Date lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
}
