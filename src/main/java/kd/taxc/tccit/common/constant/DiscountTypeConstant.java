/*
 * Shares fixed discount type ids; Arrays.asList makes the list fixed-size, so add and remove
 * throw.
 */
package kd.taxc.tccit.common.constant;

import java.util.Arrays;
import java.util.List;

public class DiscountTypeConstant {

    /**
     * 企业研发费用、高新企业研发费用
     */
    public static final List<Long> techIds = Arrays.asList(1001L, 1002L);
}
