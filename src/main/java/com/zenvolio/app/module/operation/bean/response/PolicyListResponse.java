/*
 * A BaseResponse whose payload is a list of Policy entries, read through getT.
 */
package com.zenvolio.app.module.operation.bean.response;

import com.zenvolio.app.module.operation.bean.Policy;
import com.zenvolio.core.network.restful.api.BaseResponse;

import java.util.List;

public class PolicyListResponse extends BaseResponse {
    private List<Policy> t;

    public List<Policy> getT() {
        return t;
    }
}
