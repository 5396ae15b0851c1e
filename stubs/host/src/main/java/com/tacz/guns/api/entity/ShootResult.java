// Stand-in for TaCZ's ShootResult: the outcome of one IGunOperator.shoot call.
package com.tacz.guns.api.entity;

public enum ShootResult { SUCCESS, NOT_DRAW, NOT_GUN, IS_DRAWING, IS_RELOADING, IS_BOLTING, COOL_DOWN, NO_AMMO, NEED_BOLT, OVERHEATED }
