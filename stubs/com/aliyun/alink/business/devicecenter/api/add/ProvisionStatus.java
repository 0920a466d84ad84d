/*
 * Stand-in for the Aliyun IoT device SDK's provisioning progress.
 */
package com.aliyun.alink.business.devicecenter.api.add;

public enum ProvisionStatus {
    CREDENTIALS_SENT
}
