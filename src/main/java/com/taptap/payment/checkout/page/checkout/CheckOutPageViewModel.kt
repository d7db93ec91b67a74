/*
 * Holds the checkout page state. checkOut() sets Loading, calls CheckOutNet on the IO dispatcher,
 * then publishes Success with the converted payment items or Failed with the error through
 * pageSate. A successful response also records the region id and copies the items into
 * savedRestoreData; isSelectedSameRegion compares against that region, and saveRestoreData
 * replaces the list.
 */
package com.taptap.payment.checkout.page.checkout

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.taptap.payment.checkout.api.bean.TapTapCheckOutParams
import com.taptap.payment.checkout.net.CheckOutNet
import com.taptap.payment.checkout.net.bean.CheckoutBean
import com.taptap.payment.checkout.net.convert.PaymentCheckOutResponseConvert
import com.taptap.payment.checkout.net.entity.PaymentItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class CheckOutPageViewModel(private val checkOutParams: TapTapCheckOutParams?) :
    ViewModel() {

    class Factory(private val checkOutParams: TapTapCheckOutParams?) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Returns a CheckOutPageViewModel for any requested class, so callers must request
            // that class.
            return CheckOutPageViewModel(checkOutParams) as T
        }
    }


    var pageSate = MutableStateFlow<UIState>(UIState.Loading)
    private var currentRegionId:String?  = null

    fun checkOut() {
        pageSate.value = UIState.Loading
        viewModelScope.launch(Dispatchers.IO) {
            val result = CheckOutNet.checkout(checkOutParams)
            result.onSuccess {
                pageSate.value = UIState.Success(
                    it?.let {
                        currentRegionId = it.region.id
                        getPaymentItemByCheckOutBean(it)
                    } ?: emptyList()
                )
            }
            result.onFailure {
                pageSate.value = UIState.Failed(it)
            }
        }
    }

    /**
     * Filled on each successful checkout and by saveRestoreData; empty until then.
     */
    var savedRestoreData:MutableList<PaymentItem> = mutableListOf()

    fun isSelectedSameRegion(regionId:String?):Boolean{
        return currentRegionId == regionId
    }

    fun saveRestoreData(data: List<PaymentItem>) {
        // Clearing first means the list holds only the latest data and does not accumulate.
        savedRestoreData.clear()
        savedRestoreData.addAll(data)
    }

    private fun getPaymentItemByCheckOutBean(bean: CheckoutBean):List<PaymentItem> {
        return PaymentCheckOutResponseConvert.convert(bean).also {
            saveRestoreData(it)
        }
    }

    sealed class UIState {
        object Loading : UIState()
        class Success(val data: List<PaymentItem>) : UIState()
        class Failed(val error: Throwable) : UIState()
    }
}
