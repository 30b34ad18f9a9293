/*
 * Response type with no payload, carrying only the err_msg and err_code it inherits from
 * JsonEntity.
 */
package com.mirevio.pad.net.entity;

public class EmptyEntity extends JsonEntity{
}
