package com.melsatec.radio;

/**
 * The owner that ItemHolder keeps a reference to; no member of it is used.
 */
interface ItemOwner {
}
