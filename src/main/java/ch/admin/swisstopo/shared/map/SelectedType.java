/*
 * Lists three selection kinds: HTML, GESPERRTE_WEGE and HERDENSCHUTZ.
 */
package ch.admin.swisstopo.shared.map;

public enum SelectedType {
    HTML,
    GESPERRTE_WEGE,
    HERDENSCHUTZ,
}
