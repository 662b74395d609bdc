package kd.epm.eb;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import kd.bos.algo.olap.OlapServer;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.business.examinev2.cache.ExamineCacheContext;
import kd.epm.eb.common.cache.ModelCacheContext;

/**
 * Plays the host for the tests: empties the store, the OLAP server and the caches loaded from
 * them, then fills the store from data files of src/test/resources/data.
 */
public class TestStore {

    public static void load(String... storeFiles) throws IOException {
        BusinessDataServiceHelper.clear();
        OlapServer.clear();
        ModelCacheContext.clear();
        ExamineCacheContext.clear();
        for (String file : storeFiles) {
            BusinessDataServiceHelper.loadData(read(file));
        }
    }

    public static String read(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get("src/test/resources/data", name)), StandardCharsets.UTF_8);
    }
}
