/*
 * Drives the draft and accrual services end to end through ServiceFactory by service name, seeding
 * rule configs and policies in the data store and reading back the saved drafts. The store is
 * static and shared by all tests in the JVM, so each test uses its own head org id (100 to 600,
 * and abc) to keep their drafts apart. Drafts are found by their orgid value, the head org of the
 * run, and come back in save order with the head org first. Responses are JSON parsed into maps,
 * so success is a Boolean and code a string.
 */
package kd.taxc.tccit.mservice.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import com.google.common.util.concurrent.Uninterruptibles;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dlock.DLock;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.tccit.mservice.api.EngineService;
import kd.taxc.tccit.servicehelper.ServiceFactory;

public class EngineServiceTest {

    /**
     * Looks the service up by name, calls generate and parses its JSON reply into a map with keys
     * such as success, message and code.
     */
    private static Map<String, Object> generate(String serviceName, String request) {
        EngineService service = (EngineService) ServiceFactory.getService(serviceName);
        return SerializationUtils.fromJsonString(service.generate(request), Map.class);
    }

    /** Saves a rule config whose item choices are given as pairs of type and item id. */
    private static void ruleConfig(Object org, String declareType, boolean yearBranch, Object... typesAndItemIds) {
        DynamicObjectCollection items = new DynamicObjectCollection();
        // Reads the varargs two at a time; an odd count throws ArrayIndexOutOfBoundsException on
        // the last type.
        for (int i = 0; i < typesAndItemIds.length; i += 2) {
            DynamicObject item = new DynamicObject();
            item.set("type", typesAndItemIds[i]);
            item.set("itemchoiceid", typesAndItemIds[i + 1]);
            items.add(item);
        }
        DynamicObject config = new DynamicObject();
        config.set("org", org);
        config.set("declaretype", declareType);
        // Every config carries policy hzns, which the drafts then carry under policy.
        config.set("policy", "hzns");
        config.set("isyearbranch", yearBranch);
        config.set("itemchoiceentity", items);
        BusinessDataServiceHelper.save("tccit_ruleconfig", config);
    }

    /**
     * batchType only matters for season policies; year policies pass null.
     */
    private static void policy(long org, long memberOrg, String kind, String batchType, String startDate, String endDate) {
        DynamicObject policy = new DynamicObject();
        policy.set("org", org);
        policy.set("memberorg", memberOrg);
        policy.set("kind", kind);
        policy.set("batchtype", batchType);
        policy.set("startdate", startDate);
        policy.set("enddate", endDate);
        BusinessDataServiceHelper.save("tccit_policy", policy);
    }

    private static DynamicObject[] drafts(Object headOrg) {
        // Matches drafts whose orgid is the run's head org, passed as text such as "100".
        return BusinessDataServiceHelper.load("tccit_draft", new QFilter("orgid", "=", headOrg));
    }

    private static List<Long> orgs(DynamicObject[] drafts) {
        // Keeps the stored order, so expected lists put the head org before its members.
        return Arrays.stream(drafts).map(draft -> draft.getLong("org")).collect(Collectors.toList());
    }

    @Test
    public void accrualSavesOneDraftForHeadOrgAndEachSeasonalAccrualMember() {
        // Of the four policies only 101 qualifies: 102 has batch type draft, 103 ended 2025-12-31
        // before the 2026-10-01 period start, and 104 is a year policy.
        ruleConfig(100L, "qysds", false);
        policy(100L, 101L, "season", "sjjt", "2026-01-01", "2026-12-31");
        policy(100L, 102L, "season", "draft", "2026-01-01", "2026-12-31");
        policy(100L, 103L, "season", "sjjt", "2025-01-01", "2025-12-31");
        policy(100L, 104L, "year", null, "2026-01-01", "2026-12-31");
        String request = "{\"orgId\":\"100\",\"category\":\"qysds\",\"accrualDate\":\"2026-12-16\",\"skssqq\":\"2026-10-01\",\"skssqz\":\"2026-12-31\"}";
        // Running twice checks that the second run replaces the first run's drafts instead of
        // adding to them, so two drafts remain, not four.
        generate("AccrualService", request);
        Map<String, Object> response = generate("AccrualService", request);

        assertEquals(true, response.get("success"));
        DynamicObject[] drafts = drafts("100");
        assertEquals(Arrays.asList(100L, 101L), orgs(drafts));
        // Accrual drafts carry purpose sjjt and the period given in the request.
        assertEquals("sjjt", drafts[1].get("draftpurpose"));
        assertEquals("2026-10-01", drafts[1].get("skssqq"));
        assertEquals("2026-12-31", drafts[1].get("skssqz"));
        assertEquals("qysds", drafts[1].get("declaretype"));
    }

    @Test
    public void seasonalDraftCoversPreviousQuarterWithShowFlagsFromItemChoices() {
        // Item choice pairs: type "1" with item 11, "3" with 31 and "9" with 1002, which is one of
        // DiscountTypeConstant.techIds.
        ruleConfig(200L, "qysds", false, "1", 11L, "3", 31L, "9", 1002L);
        // The 2025 policy covers the quarter derived from the executeTime below.
        policy(200L, 201L, "season", "draft", "2025-01-01", "2025-12-31");

        // executeTime 2026-02-10 falls in the first quarter, so the draft covers the previous one,
        // 2025-10-01 to 2025-12-31.
        Map<String, Object> response = generate("DraftService", "{\"orgId\":\"200\",\"category\":\"qysds\",\"executeTime\":\"2026-02-10\"}");

        assertEquals(true, response.get("success"));
        DynamicObject[] drafts = drafts("200");
        assertEquals(Arrays.asList(200L, 201L), orgs(drafts));
        DynamicObject draft = drafts[1];
        assertEquals(Arrays.asList("2025-10-01", "2025-12-31", "nssb", "qysds", "hzns"), Arrays.asList(draft.get("skssqq"),
                draft.get("skssqz"), draft.get("draftpurpose"), draft.get("declaretype"), draft.get("policy")));
        // Show flags are compared as text; they follow from the item choices above, with
        // showtreduced false.
        assertEquals(Arrays.asList("true", "false", "true", "true"), Arrays.asList(draft.get("shownontax"),
                draft.get("showtreduced"), draft.get("showincred"), draft.get("showtechincred")));
    }

    @Test
    public void serviceFactoryGivesOneInstancePerNameAndNamesAnUnknownService() {
        assertSame(ServiceFactory.getService("DraftService"), ServiceFactory.getService("DraftService"));
        RuntimeException e = assertThrows(RuntimeException.class, () -> ServiceFactory.getService("NoSuchService"));
        // The message names the service, then cluster local and app tccit, the defaults when the
        // clusterName and appName system properties are unset.
        assertEquals("NoSuchService对应的服务实现在local: tccit未找到。", e.getMessage());
    }

    @Test
    public void annualDraftCoversTheYearBranchAloneOrTheYearPolicyMembers() {
        // Org 300 has the year-branch flag, so its year policy member 301 gets no draft; org 400
        // lacks it, so year member 401 is included and seasonal member 402 is not.
        ruleConfig(300L, "qysdsnb", true);
        policy(300L, 301L, "year", null, "2025-01-01", "2025-12-31");
        ruleConfig(400L, "qysdsnb", false);
        policy(400L, 401L, "year", null, "2025-01-01", "2025-12-31");
        policy(400L, 402L, "season", "draft", "2025-01-01", "2025-12-31");

        // executeTime 2026-03-01 gives the previous calendar year, 2025-01-01 to 2025-12-31.
        generate("DraftService", "{\"orgId\":\"300\",\"category\":\"qysdsnb\",\"executeTime\":\"2026-03-01\"}");
        generate("DraftService", "{\"orgId\":\"400\",\"category\":\"qysdsnb\",\"executeTime\":\"2026-03-01\"}");

        DynamicObject[] branchDrafts = drafts("300");
        assertEquals(Arrays.asList(300L), orgs(branchDrafts));
        // With no item choices, shownontax comes out false.
        assertEquals(Arrays.asList("2025-01-01", "2025-12-31", "false"), Arrays.asList(branchDrafts[0].get("skssqq"),
                branchDrafts[0].get("skssqz"), branchDrafts[0].get("shownontax")));
        assertEquals(Arrays.asList(400L, 401L), orgs(drafts("400")));
    }

    @Test
    public void orgWithoutRuleConfigFailsWithoutDrafts() {
        // Org 500 has no rule config, so checkBeforeRun fails and nothing is saved.
        Map<String, Object> response = generate("DraftService", "{\"orgId\":\"500\",\"category\":\"qysds\",\"executeTime\":\"2026-12-16\"}");

        assertEquals(false, response.get("success"));
        assertEquals("组织500未配置qysds的规则。", response.get("message"));
        assertEquals(0, drafts("500").length);
    }

    @Test
    public void runWhileAnotherHoldsTheSameLockFailsAsAlreadyRunning() throws InterruptedException {
        ruleConfig(600L, "qysds", false);
        // The key is the one the accrual run below is expected to take for org 600, its period and
        // purpose sjjt.
        DLock lock = DLock.createReentrant("TCCIT_BATCH_LOCK_-600-2026-10-01-2026-12-31-sjjt", "test");
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // The lock is held from another thread because a reentrant lock lets its holding thread
        // take it again, so a hold on the test thread would not block the service.
        Thread holder = new Thread(() -> {
            lock.tryLock(0);
            held.countDown();
            // Waits while ignoring interrupts, so the hold cannot end before the test releases it.
            Uninterruptibles.awaitUninterruptibly(release);
            lock.unlock();
        });
        holder.start();
        // Waits until the lock is really held before the service runs; the release latch keeps it
        // held until the response is in.
        held.await();

        Map<String, Object> response = generate("AccrualService",
                "{\"orgId\":\"600\",\"category\":\"qysds\",\"accrualDate\":\"2026-12-16\",\"skssqq\":\"2026-10-01\",\"skssqz\":\"2026-12-31\"}");
        release.countDown();
        holder.join();

        assertEquals(false, response.get("success"));
        assertEquals("任务生成失败，已存在相同任务正在执行。", response.get("message"));
        // The rejected run saved no drafts.
        assertEquals(0, drafts("600").length);
    }

    @Test
    public void yearBranchWithNonNumericOrgFailsWithCode500() {
        // A rule config exists for org abc, so only the non-numeric org id sets this apart from a
        // working year-branch run; the failure carries code 500.
        ruleConfig("abc", "qysdsnb", true);

        Map<String, Object> response = generate("DraftService", "{\"orgId\":\"abc\",\"category\":\"qysdsnb\",\"executeTime\":\"2026-03-01\"}");

        assertEquals(false, response.get("success"));
        assertEquals("500", response.get("code"));
    }
}
