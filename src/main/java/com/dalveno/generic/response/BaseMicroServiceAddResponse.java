package com.dalveno.generic.response;

/**
 * Reply to a call that creates a record (check-in, check-out, engagement add): data holds the id
 * the server gave it.
 */
public class BaseMicroServiceAddResponse extends BaseResponse {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	/**
	 * The created record's id.
	 */
	public static class Data implements java.io.Serializable {
		private Long id;

		public Long getId() {
			return id;
		}

		public void setId(Long id) {
			this.id = id;
		}
	}
}
