/*
 * Holds one identity verification record as String fields: real name, phone, ID number, Alipay
 * account, two image addresses, and an audit state with its text and rejection reason. The JSON
 * constructor copies each field from its key and leaves it null when the key is missing. The empty
 * constructor leaves every field null for the setters to fill. Every field is a String, so Java
 * serialization of an instance needs nothing further.
 */
package com.milaren.kuaidian.domains;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthInfo implements Serializable {

    private String name;//真实姓名

    private String mobile;//联系电话

    private String idNumber;//身份证号

    private String aliPayId;//支付宝账号

    private String idCardImgUrl;//身份证图片

    private String licenseImgUrl;//营业执照图片

    private String auditStateStr;//审核状态字符

    private String rejectReason;//拒绝原因

    /**
     * Read from the key "attestation", separately from the "attestation_str" text above. Both are
     * kept as raw strings, and nothing here keeps the two consistent.
     */
    private String auditState;//审核状态

    public AuthInfo(){

    }

    /**
     * Each read is guarded by has(), so a missing key never throws. Each key is independent, so a
     * partial object yields a partially filled record. Several keys differ from the field names:
     * "idscanitem" fills idCardImgUrl and "license" fills licenseImgUrl.
     */
    public AuthInfo(JSONObject jsonObject) throws JSONException{
        if (jsonObject.has("name"))
            this.name = jsonObject.getString("name");

        if (jsonObject.has("mobile"))
            this.mobile = jsonObject.getString("mobile");

        if (jsonObject.has("idnumber"))
            this.idNumber = jsonObject.getString("idnumber");

        if (jsonObject.has("alipayid"))
            this.aliPayId = jsonObject.getString("alipayid");

        if (jsonObject.has("idscanitem"))
            this.idCardImgUrl = jsonObject.getString("idscanitem");

        if (jsonObject.has("license"))
            this.licenseImgUrl = jsonObject.getString("license");

        if (jsonObject.has("attestation_str"))
            this.auditStateStr = jsonObject.getString("attestation_str");

        if (jsonObject.has("rejectreason"))
            this.rejectReason = jsonObject.getString("rejectreason");

        if (jsonObject.has("attestation"))
            this.auditState = jsonObject.getString("attestation");
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getAliPayId() {
        return aliPayId;
    }

    public void setAliPayId(String aliPayId) {
        this.aliPayId = aliPayId;
    }

    public String getIdCardImgUrl() {
        return idCardImgUrl;
    }

    public void setIdCardImgUrl(String idCardImgUrl) {
        this.idCardImgUrl = idCardImgUrl;
    }

    public String getLicenseImgUrl() {
        return licenseImgUrl;
    }

    public void setLicenseImgUrl(String licenseImgUrl) {
        this.licenseImgUrl = licenseImgUrl;
    }

    public String getAuditStateStr() {
        return auditStateStr;
    }

    public void setAuditStateStr(String auditStateStr) {
        this.auditStateStr = auditStateStr;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    public void setRejectReason(String rejectReason) {
        this.rejectReason = rejectReason;
    }

    public String getAuditState() {
        return auditState;
    }

    public void setAuditState(String auditState) {
        this.auditState = auditState;
    }
}
