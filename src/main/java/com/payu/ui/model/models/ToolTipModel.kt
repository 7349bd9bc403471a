package com.payu.ui.model.models

/**
 * The text of a tooltip shown beside a field's info icon.
 */
class ToolTipModel(val text: String)
