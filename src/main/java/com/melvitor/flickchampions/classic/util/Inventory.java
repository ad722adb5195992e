package com.melvitor.flickchampions.classic.util;

/**
 * What an inventory query brought back. FCActivity only needs to know that one came back; the
 * details of the items it may buy stay with IabHelper, which launches their purchases.
 */
public class Inventory {
}
