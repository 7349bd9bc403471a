package com.payu.base.models

/**
 * What the first digits of a card tell: its type, its network and the BIN itself.
 */
class CardBinInfo(
    var cardType: CardType? = null,
    var cardScheme: CardScheme? = null,
    var binNumber: String? = null
)
