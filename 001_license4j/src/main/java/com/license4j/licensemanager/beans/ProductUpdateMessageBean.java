/*
 * Holds one stored update message for a product in the productupdatemessages table: target edition
 * and version, message text, two counters and a link to the owning product. ORMLite builds
 * instances through the no-arg constructor and fills the annotated fields, and each setter fires a
 * change event through the propertySupport inherited from BaseBean.
 */
package com.license4j.licensemanager.beans;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "productupdatemessages")
public class ProductUpdateMessageBean extends BaseBean {

    /**
     * Primary key defaulting to the creation time in milliseconds; a loaded row replaces it with
     * the stored id.
     */
    @DatabaseField(id = true)
    private long umsgID = System.currentTimeMillis();

    @DatabaseField
    private String productEdition;

    @DatabaseField
    private String updateVersion;

    @DatabaseField
    private int notificationCount;

    @DatabaseField
    private int readCount;

    /**
     * Long-string column, so the message text is not held to ORMLite's default string width.
     */
    @DatabaseField(dataType = DataType.LONG_STRING)
    private String updateMessage;

    /**
     * Stored as the productID column; its back reference name matches the managed reference on
     * ProductBean.productUpdateMessages, so Jackson skips it when writing JSON and sets it from
     * the parent when reading.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "productID", index = true)
    @JsonBackReference("ProductUpdateMessageProduct")
    private ProductBean product;

    public ProductUpdateMessageBean() {
    }

    public long getUmsgID() {
        return umsgID;
    }

    public void setUmsgID(long umsgID) {
        long oldUmsgID = this.umsgID;
        this.umsgID = umsgID;
        propertySupport.firePropertyChange("umsgID", oldUmsgID, umsgID);
    }

    public String getProductEdition() {
        return productEdition;
    }

    public void setProductEdition(String productEdition) {
        String oldProductEdition = this.productEdition;
        this.productEdition = productEdition;
        propertySupport.firePropertyChange("productEdition", oldProductEdition, productEdition);
    }

    public String getUpdateVersion() {
        return updateVersion;
    }

    public void setUpdateVersion(String updateVersion) {
        String oldUpdateVersion = this.updateVersion;
        this.updateVersion = updateVersion;
        propertySupport.firePropertyChange("updateVersion", oldUpdateVersion, updateVersion);
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    public void setUpdateMessage(String updateMessage) {
        String oldUpdateMessage = this.updateMessage;
        this.updateMessage = updateMessage;
        propertySupport.firePropertyChange("updateMessage", oldUpdateMessage, updateMessage);
    }

    public ProductBean getProduct() {
        return product;
    }

    /**
     * Fires a change event, unlike the foreign-row setters in the usage beans.
     */
    public void setProduct(ProductBean product) {
        ProductBean oldProduct = this.product;
        this.product = product;
        propertySupport.firePropertyChange("product", oldProduct, product);
    }

    public int getNotificationCount() {
        return notificationCount;
    }

    public void setNotificationCount(int notificationCount) {
        int oldNotificationCount = this.notificationCount;
        this.notificationCount = notificationCount;
        propertySupport.firePropertyChange("notificationCount", oldNotificationCount, notificationCount);
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        int oldReadCount = this.readCount;
        this.readCount = readCount;
        propertySupport.firePropertyChange("readCount", oldReadCount, readCount);
    }

    @Override
    public String toString() {
        // String.valueOf turns a null updateVersion into the text null instead of returning null,
        // so the label is never a null reference.
        return String.valueOf(updateVersion);
    }

}
