package com.dortevik.android.asl.models.webapi;

/**
 * Who a sign-in authenticated: the user name the account is stored under, the Kazoo account, the
 * tenant, the customer key and the Kazoo user (owner) id.
 */
public class AuthenticateResult {

    private final String userName;
    private final String accountId;
    private final String tenant;
    private final String customerPk;
    private final String ownerId;

    public AuthenticateResult(String userName, String accountId, String tenant, String customerPk,
                              String ownerId) {
        this.userName = userName;
        this.accountId = accountId;
        this.tenant = tenant;
        this.customerPk = customerPk;
        this.ownerId = ownerId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getTenant() {
        return tenant;
    }

    public String getCustomerPk() {
        return customerPk;
    }

    public String getOwnerId() {
        return ownerId;
    }

    @Override
    public String toString() {
        return "AuthenticateResult{userName=" + userName + ", accountId=" + accountId
                + ", tenant=" + tenant + ", ownerId=" + ownerId + '}';
    }
}
