// Stand-in for the host's part: loads a data file, reaches a service by name and calls generate on it.
package kd.bos.host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.tccit.mservice.api.EngineService;
import kd.taxc.tccit.servicehelper.ServiceFactory;

public class ServiceHost {

    private static final String DATA_FILE = "stubs/sample-data.json";

    /**
     * args[0] is the service name; the request JSON is read from standard input.
     */
    public static void main(String[] args) throws IOException {
        Map<String, List<Map<String, Object>>> data = SerializationUtils.fromJsonString(
                new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8), Map.class);
        data.forEach((entityName, rows) -> rows.forEach(row -> BusinessDataServiceHelper.save(entityName, toRow(row))));
        EngineService service = (EngineService) ServiceFactory.getService(args[0]);
        System.out.println(service.generate(new Scanner(System.in, "UTF-8").nextLine()));
        System.out.println(SerializationUtils.toJsonString(BusinessDataServiceHelper.load("tccit_draft")));
    }

    private static DynamicObject toRow(Map<String, Object> values) {
        DynamicObject row = new DynamicObject();
        values.forEach((name, value) -> {
            if (value instanceof List) {
                DynamicObjectCollection entries = new DynamicObjectCollection();
                ((List<Map<String, Object>>) value).forEach(entry -> entries.add(toRow(entry)));
                value = entries;
            }
            row.set(name, value);
        });
        return row;
    }
}
