/*
 * Declares four enum constants; reordering them changes their ordinal() values.
 */
package tv.fan.mobile.constants;

public enum SearchRequestType {
    QUERY_REQUEST,
    NEXT_REQUEST,
    MULTI_FOLD_REQUEST,
    NEXT_PAGE_REQUEST
}
