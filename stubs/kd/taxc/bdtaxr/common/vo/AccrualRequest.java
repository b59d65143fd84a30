// Stand-in for the tax base library's accrual request.
package kd.taxc.bdtaxr.common.vo;

import java.util.Date;

public class AccrualRequest {

    private String orgId;

    private String category;

    private Date accrualDate;

    private Date skssqq;

    private Date skssqz;

    public String getOrgId() {
        return orgId;
    }

    public String getCategory() {
        return category;
    }

    public Date getAccrualDate() {
        return accrualDate;
    }

    public Date getSkssqq() {
        return skssqq;
    }

    public Date getSkssqz() {
        return skssqz;
    }
}
