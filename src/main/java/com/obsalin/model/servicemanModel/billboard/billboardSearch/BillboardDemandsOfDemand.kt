package com.obsalin.model.servicemanModel.billboard.billboardSearch

//Billboard aramasında dönen talep gruplarını barındırır.
data class BillboardDemandsOfDemand (
    var ServiceGroups:MutableList<BillboardDemand>)
