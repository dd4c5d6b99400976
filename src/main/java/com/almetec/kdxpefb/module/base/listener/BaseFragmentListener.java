/*
 * Empty interface with no methods; implementing it adds no behavior.
 */
package com.almetec.kdxpefb.module.base.listener;

public interface BaseFragmentListener {
}
