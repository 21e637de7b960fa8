package com.garlero.banma.model;

/**
 * The result type of calls whose answer carries no data.
 */
public class EmptyBean {
}
