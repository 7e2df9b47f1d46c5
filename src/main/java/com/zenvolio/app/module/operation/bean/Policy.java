/*
 * Read-only holder of a policy's type code, title and item subject; nothing in the class sets its
 * fields.
 */
package com.zenvolio.app.module.operation.bean;

public class Policy {
    private int policyType;
    private String title;
    private String itemSubject;

    public int getPolicyType() {
        return policyType;
    }

    public String getTitle() {
        return title;
    }

    public String getItemSubject() {
        return itemSubject;
    }
}
