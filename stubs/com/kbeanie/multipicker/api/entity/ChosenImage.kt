// Stand-in for the multipicker library's ChosenImage (com.kbeanie.multipicker): a picked image copied into the app.
package com.kbeanie.multipicker.api.entity

class ChosenImage(var originalPath: String?, var thumbnailPath: String?)
