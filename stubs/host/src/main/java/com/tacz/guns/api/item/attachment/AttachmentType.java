// Stand-in for TaCZ's AttachmentType: the slot of a gun an attachment fits (NONE for no slot).
package com.tacz.guns.api.item.attachment;

public enum AttachmentType { SCOPE, MUZZLE, STOCK, GRIP, LASER, EXTENDED_MAG, NONE }
