/*
 * Holds a list of bid types, each a numeric bidType paired with its display name.
 */
package com.teldefen.adapter.bean;

import java.util.List;

public class BidTypeListEntity {
	
	public List<DataEntity> data;

	public class DataEntity{
		public int bidType;
		public String bidTypeName;
	}

}
