package com.obsalin.model.servicemanModel.billboard.billboardSearch

//Billboard aramasında dönen talep gruplarını barındırır.
data class BillboardDemandsOfDemand (
    var serviceGroups:MutableList<BillboardDemand>)
