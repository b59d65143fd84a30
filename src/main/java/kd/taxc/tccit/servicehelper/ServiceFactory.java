/*
 * Resolves a short service name to an implementation instance. A static initializer fills a shared
 * name-to-class-name map once, when the class loads. getService looks the name up and passes the
 * class name to TypesContainer.getOrRegisterSingletonInstance. An unknown name throws a
 * RuntimeException whose localized message names the service, cluster and app. The result is a
 * plain Object, so callers must cast it to the type they expect.
 */
package kd.taxc.tccit.servicehelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * @description：系统对外开放服务工厂
 * 
 */
public class ServiceFactory{
	private static Log logger = LogFactory.getLog(ServiceFactory.class);
	
	/**
	 * Keys are the names callers pass and values are fully qualified class names.
	 * ConcurrentHashMap.get(null) throws NullPointerException, so a null service name fails there
	 * rather than with the not-found message.
	 */
	private static Map<String, String> serviceMap = new ConcurrentHashMap<String, String>();

	static {
		// A key need not match its class's simple name. For example, "DraftSeasonUpgradeService"
		// resolves to DraftSeasonUpDataUpgradeService, so callers must use the key exactly as
		// registered here.
		serviceMap.put("TaxinfoIncInfoUpgradeService", "kd.taxc.tccit.business.upgrade.TaxinfoIncInfoUpgradeService");
		serviceMap.put("DraftSeasonUpgradeService","kd.taxc.tccit.business.upgrade.DraftSeasonUpDataUpgradeService");
		serviceMap.put("YearReportRuleUpgradeService","kd.taxc.tccit.business.upgrade.YearReportRuleUpgradeService");
		serviceMap.put("SalaryAccountUpgradeService","kd.taxc.tccit.business.upgrade.SalaryAccountUpgradeService");
		serviceMap.put("InterteDeductUpgradeService","kd.taxc.tccit.business.upgrade.InterteDeductUpgradeService");
		serviceMap.put("SalaryIntedeductUpgradeService","kd.taxc.tccit.business.upgrade.SalaryIntedeductUpgradeService");
		serviceMap.put("TccitDraftEditUpgradeService","kd.taxc.tccit.business.upgrade.TccitDraftEditUpgradeService");
		serviceMap.put("TccitShareRateUpgradeService","kd.taxc.tccit.business.upgrade.TccitShareRateUpgradeService");
		serviceMap.put("BranchShareBillPeriodUpgradeService","kd.taxc.tccit.business.upgrade.BranchShareBillPeriodUpgradeService");

		// "AccrualService" and "DraftService" point at the two engine classes in the engine
		// package, so getService("DraftService") returns an instance built from
		// DraftEngineServiceImpl.
		serviceMap.put("TaxableListQueryService","kd.taxc.tccit.mservice.declare.TaxableListQueryServiceImpl");
		serviceMap.put("MbksTaxbookSyncService","kd.taxc.tccit.mservice.sync.MbksTaxbookSyncServiceImpl");
		serviceMap.put("AccrualService", "kd.taxc.tccit.mservice.engine.AccrualEngineServiceImpl");
		serviceMap.put("DraftService", "kd.taxc.tccit.mservice.engine.DraftEngineServiceImpl");
		serviceMap.put("DeclareService", "kd.taxc.tccit.mservice.engine.DeclareEngineServiceImpl");
		serviceMap.put("JtynseUpgradeService","kd.taxc.tccit.business.upgrade.JtynseUpgradeService");

		serviceMap.put("YjAdmindivisionUpgradeService", "kd.taxc.tccit.business.upgrade.YjAdmindivisionUpgradeService");
		serviceMap.put("TaxBookAttachmentFileUpDataUpgradeService","kd.taxc.tccit.business.upgrade.TaxBookAttachmentFileUpDataUpgradeService");
		// Values can also name form plugin classes, because the map does no type checking. A wrong
		// cast in the caller fails only at runtime.
		serviceMap.put("BranchShareBillUpgradePlugin","kd.taxc.tccit.formplugin.upgrade.BranchShareBillUpgradePlugin");
		serviceMap.put("RecoupDeficitStandBookService","kd.taxc.tccit.mservice.standbook.RecoupDeficitStandBookServiceImpl");

		serviceMap.put("TccitDraftEditUpgradePlugin","kd.taxc.tccit.formplugin.upgrade.TccitDraftEditUpgradePlugin");
		// This key carries a Tccit prefix and resolves to a class in the mservice.upgrade package
		// under a name without that prefix.
		serviceMap.put("TccitAssertAcceDepreUpgradeService","kd.taxc.tccit.mservice.upgrade.AssertAcceDepreUpgradeService");
		serviceMap.put("JtBqyjtsdseDraftSeasonUpDataUpgradeService","kd.taxc.tccit.business.upgrade.JtBqyjtsdseDraftSeasonUpDataUpgradeService");
		serviceMap.put("TccitRuleConfigSynUpgradeService","kd.taxc.tccit.business.upgrade.TccitRuleConfigSynUpgradeService");
		serviceMap.put("TccitRulePermItemUpgradeService","kd.taxc.tccit.business.upgrade.TccitRulePermItemUpgradeService");

		serviceMap.put("TccitSharePlanSynUpgradeService","kd.taxc.tccit.business.upgrade.TccitSharePlanSynUpgradeService");
		serviceMap.put("ApiRuleService", "kd.taxc.tccit.mservice.rule.ApiRuleServiceImpl");

		serviceMap.put("ZeroYjAdmindivisionUpgradeService","kd.taxc.tccit.business.upgrade.ZeroYjAdmindivisionUpgradeService");
		serviceMap.put("AppParamsUpgradeService","kd.taxc.tccit.business.upgrade.AppParamsUpgradeService");
		serviceMap.put("TccitPermItemUpgradeService","kd.taxc.tccit.business.upgrade.TccitPermItemUpgradeService");
		serviceMap.put("TccitBranchSharePermItemUpgradeService","kd.taxc.tccit.business.upgrade.TccitBranchSharePermItemUpgradeService");

		serviceMap.put("TccitBranchSharePermItemUpgradeService2","kd.taxc.tccit.business.upgrade.TccitBranchSharePermItemUpgradeService2");
		serviceMap.put("TccitNsrxxBusinessTypeUpgradeService","kd.taxc.tccit.business.upgrade.TccitNsrxxBusinessTypeUpgradeService");
		serviceMap.put("TccitBranchSharePermItemUpgradeService2","kd.taxc.tccit.business.upgrade.TccitBranchSharePermItemUpgradeService2");
		serviceMap.put("A000000GDUpgradeService","kd.taxc.tccit.business.upgrade.A000000GDUpgradeService");
		serviceMap.put("SmallEnterprsesUpgradeService","kd.taxc.tccit.business.upgrade.SmallEnterprsesUpgradeService");
		serviceMap.put("YearDraftSummaryUpgradeService","kd.taxc.tccit.business.upgrade.YearDraftSummaryUpgradeService");
		serviceMap.put("DraftSmallEnterprsesUpgradeService","kd.taxc.tccit.business.upgrade.DraftSmallEnterprsesUpgradeService");
       serviceMap.put("ReportSmallEnterprsesUpgradeService","kd.taxc.tccit.business.upgrade.ReportSmallEnterprsesUpgradeService");
		serviceMap.put("TccitNbDraftPermItemUpgradeService","kd.taxc.tccit.business.upgrade.TccitNbDraftPermItemUpgradeService");
		serviceMap.put("ZeroRatingUpgradeService","kd.taxc.tccit.business.upgrade.ZeroRatingUpgradeService");

		serviceMap.put("OtherHighTechUpgradeService","kd.taxc.tccit.business.upgrade.OtherHighTechUpgradeService");
	}
	
	/**
	 * 获取对应的类路径实例
	 * @param serviceName
	 * @return
	 */
	public static Object getService(String serviceName) {
		// The name must match a key exactly, since lookup is a plain case-sensitive map get.
		String className = serviceMap.get(serviceName);
		if(className == null) {
			// App and cluster names are fetched only on a miss, to build the error message.
			String appName = Instance.getAppName();
            String clusterName = Instance.getClusterName();
			// The arguments fill %1$s, %2$s and %3$s in the order service name, cluster name, app
			// name.
			throw new RuntimeException(String
					.format(ResManager.loadKDString("%1$s对应的服务实现在%2$s: %3$s未找到。", "ServiceFactory_0", "taxc-tccit-mservice", new Object[0]),
							serviceName,clusterName,appName));
		}
		// A miss never reaches this line. Only names registered in the static block are resolved.
		return TypesContainer.getOrRegisterSingletonInstance(className);
	}
}
