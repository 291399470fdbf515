/*
 * Metadata reply for one item: status, etag and variant strings, the item's IdObject and its
 * ItemMetadata payload.
 */
package tv.fan.mobile.models.discover;

import tv.fan.mobile.models.metadata.IdObject;
import tv.fan.mobile.models.metadata.ItemMetadata;

public class MetadataResponse {
    public String status;
    public String etag;
    public String variant;
    public IdObject id;

    public ItemMetadata data;
}
