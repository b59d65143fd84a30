/*
 * Steps of a batch run, in order: checkBeforeRun validates and loads settings, initData builds the
 * period and values, runTask writes the results.
 */
package kd.taxc.tccit.business.batch;

import java.util.Date;

import kd.taxc.bdtaxr.common.taxdeclare.engine.EngineModel;
import kd.taxc.tccit.business.pojo.DataResultVo;

public interface IBatchHandler {

    DataResultVo checkBeforeRun(String orgId, String category, String batchType);

    DataResultVo initData(String orgId, Date startDate, Date endDate, Date executeTime);

    void runTask(EngineModel engineModel);
}
