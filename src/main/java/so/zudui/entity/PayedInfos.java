/*
 * Holds ticket-check records; each PayedInfo is read-only here, exposing its state, code and phone
 * number, and the list getter returns the field itself.
 */
package so.zudui.entity;

import java.util.List;

/**
 * 活动验票信息列表,json为{"payedInfos":[...]}
 */
public class PayedInfos {

	private List<PayedInfo> payedInfos;

	public List<PayedInfo> getPayedInfos() {
		return payedInfos;
	}

	public static class PayedInfo {

		private String state;  //"checked"为已验证
		private String code;
		private String telphone;

		public PayedInfo() {

		}

		public String getState() {
			return state;
		}

		public String getCode() {
			return code;
		}

		public String getTelphone() {
			return telphone;
		}

	}

}
