package com.zenrotro.api;

import com.google.gson.annotations.Expose;

/**
 * 检测版本更新
 */
public class RequestCheckUpdate extends ApiRequstCommon {

	/**
	 * 包名
	 */
	@Expose
	public String package_name;

	/**
	 *  本地版本号
	 */
	@Expose
	public String local_version;

	@Expose
	public String appkey;

	/**
	 * Declared after appkey, but all field initializers run before the constructor body, so the
	 * prefixing below still sees this path.
	 */
	private String requestUrl = "other/checkupdate";

	public RequestCheckUpdate() {

		requestUrl = API_URL + requestUrl;

		// The inherited app_key is copied into the exposed appkey field.
		appkey = this.app_key;

	}

	/**
	 * @param package_name
	 *            the package_name to set
	 */
	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}

	/**
	 * @param local_version
	 *            the local_version to set
	 */
	public void setLocal_version(String local_version) {
		this.local_version = local_version;
	}

	/**
	 * @param platform
	 *            the platform to set
	 */
	public void setPlatform(String platform) {
		// platform is declared below this setter, and it is still serialized like the fields
		// above.
		this.platform = platform;
	}

	/**
	 * 更新版本类型
	 */
	@Expose
	public String platform;

	@Override
	public void setSign() {
		super.calcSign();
	}

	public String getRequestUrl() {
		return requestUrl;
	}

}
