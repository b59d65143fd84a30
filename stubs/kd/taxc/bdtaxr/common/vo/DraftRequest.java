// Stand-in for the tax base library's draft request.
package kd.taxc.bdtaxr.common.vo;

import java.util.Date;

public class DraftRequest {

    private String orgId;

    private String category;

    private Date executeTime;

    public String getOrgId() {
        return orgId;
    }

    public String getCategory() {
        return category;
    }

    public Date getExecuteTime() {
        return executeTime;
    }
}
