/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.tortafen.model;

abstract public class BaseModel {}
