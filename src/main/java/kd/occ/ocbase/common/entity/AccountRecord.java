/*
 * Carries one requested change to a rebate account: which account, what kind of change, by how
 * much, and the bill it comes from. The calculation uses id to find the account. When id is 0 it
 * searches by org, customer, channel, account type and currency instead. It then applies
 * updateType and amount. RebateCalculateHelper.getQueryRebateAccountInfoMap writes the found
 * account's id back into id.
 */
package kd.occ.ocbase.common.entity;

import java.math.BigDecimal;

/**
 * 资金池账户记录
 */
public class AccountRecord {

    /**
     * Above 0 the account is loaded directly by this id. At 0 the lookup falls back to org,
     * customer, channel, account type and currency.
     */
    private long id;

    /**
     * Name of an AccountUpdateTypeEnum constant, matched ignoring case. It is read only when the
     * caller passes no explicit type, and a null or unknown name makes the record fail.
     */
    private String updateType;

    /**
     * Signed change. For useAmount it is subtracted from the balance, so −20 on balance 50 gives
     * 70.
     */
    private BigDecimal amount;

    private long orgId;

    /**
     * RebateCalculateHelper accepts a record with id 0 only if this is above 0.
     */
    private long customerId;

    private long channelId;

    private long accountType;

    private long currencyId;

    private long countryId;

    private long areaDeptId;

    private long officeId;

    private long sourceBillId;

    private String sourceBillNo;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUpdateType() {
        return updateType;
    }

    public void setUpdateType(String updateType) {
        this.updateType = updateType;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public long getAccountType() {
        return accountType;
    }

    public void setAccountType(long accountType) {
        this.accountType = accountType;
    }

    public long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(long currencyId) {
        this.currencyId = currencyId;
    }

    public long getCountryId() {
        return countryId;
    }

    public void setCountryId(long countryId) {
        this.countryId = countryId;
    }

    public long getAreaDeptId() {
        return areaDeptId;
    }

    public void setAreaDeptId(long areaDeptId) {
        this.areaDeptId = areaDeptId;
    }

    public long getOfficeId() {
        return officeId;
    }

    public void setOfficeId(long officeId) {
        this.officeId = officeId;
    }

    public long getSourceBillId() {
        return sourceBillId;
    }

    public void setSourceBillId(long sourceBillId) {
        this.sourceBillId = sourceBillId;
    }

    public String getSourceBillNo() {
        return sourceBillNo;
    }

    public void setSourceBillNo(String sourceBillNo) {
        this.sourceBillNo = sourceBillNo;
    }
}
