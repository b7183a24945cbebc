/*
 * Response type that adds no fields of its own to AbstractResponse.
 */
package cn.calsania.vspace.bean.response;

public class UgcPublishResponse extends AbstractResponse {
}
