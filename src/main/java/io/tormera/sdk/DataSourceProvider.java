/*
 * Supplies the AdFlowStorage instance used as a data source.
 */
package io.tormera.sdk;

public interface DataSourceProvider {
    AdFlowStorage getDataSource();
}
