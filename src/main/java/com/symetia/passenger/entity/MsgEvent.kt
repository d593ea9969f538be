/*
 * Groups event types as nested holders of mutable fields, carrying a line code and direction, bus
 * line lists, a plan, or a page position; AlarmAcanceled carries no data.
 */
package com.symetia.passenger.entity

import com.symetia.passenger.plan.entity.Plan
import com.symetia.passenger.plan.entity.PlanBusLine

class MsgEvent {
    class SearchPlanEvent(
            var lineCode: Int,
            var lineDirection: Int
    )

    class SearchNearestEvent(
            var planBusLines: MutableList<PlanBusLine>
    )

    class SearchAllLineEvent(
            var planBusLines: ArrayList<PlanBusLine>
    )

    class UpdateTopViewEvent(
            var plan: Plan
    )

    class AlarmAcanceled {

    }

    class PlanPageSelected(
            var position: Int
    )
}
