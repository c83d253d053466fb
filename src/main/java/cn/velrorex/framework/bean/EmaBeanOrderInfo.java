/*
 * Holds one purchase order as plain strings, set only through the nested Builder. Prices and
 * counts stay text exactly as the caller gave them. No field is checked or given a default, so any
 * field left unset stays null.
 */
package cn.velrorex.framework.bean;

/**
 * 订单信息类. Built through Builder; EmaSDKIAP turns the fields into the order JSON with Gson.
 */
public class EmaBeanOrderInfo {
	private String productId;
	private String productName;
	private String productPrice;
	private String productCount;
	private String roleId;
	private String roleName;
	private String roleGrade;
	private String roleBalance;
	private String serverId;
	private String ext;
	private String serverURL;

	/**
	 * Private, so instances come only from Builder.
	 */
	private EmaBeanOrderInfo() {
	}

	public String getProductName() {
		return productName;
	}

	public String getProductPrice() {
		return productPrice;
	}

	public String getEXT() {
		return ext;
	}

	/**
	 * Every setter writes into the one instance the builder was created with and returns the
	 * builder for chaining. create hands out that same instance, so a setter called after create
	 * changes the order already returned. A second create returns the same object.
	 */
	public static class Builder {
		private EmaBeanOrderInfo mOrderInfo = new EmaBeanOrderInfo();

		public Builder setProductId(String productId) {
			mOrderInfo.productId = productId;
			return this;
		}

		public Builder setProductName(String productName) {
			mOrderInfo.productName = productName;
			return this;
		}

		public Builder setProductPrice(String productPrice) {
			mOrderInfo.productPrice = productPrice;
			return this;
		}

		public Builder setProductCount(String productCount) {
			mOrderInfo.productCount = productCount;
			return this;
		}

		public Builder setRoleId(String roleId) {
			mOrderInfo.roleId = roleId;
			return this;
		}

		public Builder setRoleName(String roleName) {
			mOrderInfo.roleName = roleName;
			return this;
		}

		public Builder setRoleGrade(String roleGrade) {
			mOrderInfo.roleGrade = roleGrade;
			return this;
		}

		public Builder setRoleBalance(String roleBalance) {
			mOrderInfo.roleBalance = roleBalance;
			return this;
		}

		public Builder setServerId(String serverId) {
			mOrderInfo.serverId = serverId;
			return this;
		}

		public Builder setEXT(String ext) {
			mOrderInfo.ext = ext;
			return this;
		}

		public Builder setServerURL(String serverURL) {
			mOrderInfo.serverURL = serverURL;
			return this;
		}

		public EmaBeanOrderInfo create() {
			return mOrderInfo;
		}
	}
}
