package com.garrero.jimmysbackyardbbq.model;

/**
 * Common interface for objects identified by an id that can be marked for deletion.
 */
public interface CNIdData {

	public abstract int getCnID();

	public abstract void setCnID(int cnID);

	public abstract String getTransportType();

	public abstract boolean getIsDelete();
	
	public abstract void setIsDelete(boolean delete);
}
