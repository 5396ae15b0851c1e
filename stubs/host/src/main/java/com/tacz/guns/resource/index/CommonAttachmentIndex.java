// Stand-in for TaCZ's CommonAttachmentIndex: an attachment of the loaded gun packs and the slot it fits.
package com.tacz.guns.resource.index;

import com.tacz.guns.api.item.attachment.AttachmentType;

public class CommonAttachmentIndex {
    private final AttachmentType type;
    public CommonAttachmentIndex(AttachmentType type) { this.type = type; }
    public AttachmentType getType() { return type; }
}
