/*
 * A read-only boolean with no setter, so it stays false unless something sets the field directly.
 */
package cn.midaria.model;

/**
 * 企业用车
 */
public class EnterpriseInfo {

    private boolean enterpriseEnabled;

    public boolean isEnterpriseEnabled() {
        return enterpriseEnabled;
    }
}
