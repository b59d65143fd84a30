/*
 * Gives every run a new DraftBatchHandler bound to the category, so the rule config one handler
 * loads never carries over into another run.
 */
package kd.taxc.tccit.business.batch;

public class BatchServiceFactory {

    /**
     * Accrual and draft runs both make drafts and differ only in the values that the engines pass,
     * so one handler serves every batch type.
     */
    public static IBatchHandler createHandler(String category, String batchType) {
        return new DraftBatchHandler(category);
    }
}
