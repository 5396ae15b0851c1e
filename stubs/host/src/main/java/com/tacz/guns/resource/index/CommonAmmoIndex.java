// Stand-in for TaCZ's CommonAmmoIndex: an ammunition kind of the loaded gun packs.
package com.tacz.guns.resource.index;

public class CommonAmmoIndex {}
