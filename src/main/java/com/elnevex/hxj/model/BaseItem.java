package com.elnevex.hxj.model;

/**
 * Declares no members, so implementing it adds only a shared type.
 */
public interface BaseItem {

}
