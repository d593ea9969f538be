package com.symetia.passenger.entity

import com.symetia.passenger.plan.entity.Plan
import com.symetia.passenger.plan.entity.PlanBusLine

/**
 * Payload holders for bus events. The outer class only groups them.
 */
internal class MsgEvent {
    internal class SearchPlanEvent(
            var lineCode: Int,
            var lineDirection: Int
    )

    internal class SearchNearestEvent(
            var planBusLines: MutableList<PlanBusLine>
    )

    internal class SearchAllLineEvent(
            var planBusLines: ArrayList<PlanBusLine>
    )

    internal class UpdateTopViewEvent(
            var plan: Plan
    )

    /**
     * Carries no data. Its type alone is the signal.
     */
    internal class AlarmAcanceled {

    }

    internal class PlanPageSelected(
            var position: Int
    )
}
